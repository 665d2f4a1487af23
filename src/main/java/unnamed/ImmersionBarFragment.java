/*
 * Platform Fragment that lazily holds one ImmersionBarDelegate and forwards its lifecycle events
 * to it. The first immersionBarFor* call creates the delegate; later calls return its bar and
 * ignore their arguments until onDestroyView tears the delegate down and clears the field, after
 * which the next call builds a fresh one.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;

public final class ImmersionBarFragment extends Fragment
{
    public ImmersionBarDelegate immersionBarDelegate;

    public com.gyf.immersionbar.d immersionBarForActivity(Activity activity, Dialog dialog)
    {
        if (immersionBarDelegate == null)
        {
            // Only the arguments of the creating call are used; a later call with a different
            // activity or dialog reuses this delegate.
            immersionBarDelegate = new ImmersionBarDelegate(activity, dialog);
        }
        return immersionBarDelegate.getImmersionBar();
    }

    public com.gyf.immersionbar.d immersionBarForObject(Object obj)
    {
        if (immersionBarDelegate == null)
        {
            immersionBarDelegate = new ImmersionBarDelegate(obj);
        }
        return immersionBarDelegate.getImmersionBar();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (immersionBarDelegate != null)
        {
            // Hands the delegate the fragment's current resource configuration, since this
            // callback supplies none.
            immersionBarDelegate.onActivityCreated(getResources().getConfiguration());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (immersionBarDelegate != null)
        {
            immersionBarDelegate.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (immersionBarDelegate != null)
        {
            immersionBarDelegate.onDestroy();
            immersionBarDelegate = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (immersionBarDelegate != null)
        {
            immersionBarDelegate.onResume();
        }
    }
}
