/*
 * Receives content-change callbacks and forwards its stored id and identifier to a ServiceHelper,
 * logging an error when no helper is set.
 */
package unnamed;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {
   public static final String TAG = "VMS_SDK_Observer";
   public String identifier;
   public ServiceHelper client;
   public int id;

   public IdentifierObserver(ServiceHelper client, int id, String identifier) {
      super(null);
      this.client = client;
      this.id = id;
      this.identifier = identifier;
   }

   @Override
   public void onChange(boolean selfChange) {
      // Copying the field to a local makes the null check and the call use the same reference.
      ServiceHelper client = this.client;
      if (client != null) {
         client.onIdentifierChanged(this.id, this.identifier);
      } else {
         Log.e("VMS_SDK_Observer", "mIdentifierIdClient is null");
      }
   }
}
