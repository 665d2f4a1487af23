/*
 * Country-code picker with a letter index bar and sticky section headers. onInitUI takes the views
 * from the binding, binds the toolbar, sets the title, then calls setupRecyclerView. That method
 * builds the adapter over the contacts list and starts the background load. The load reads country
 * codes, parses them into items, sorts them and emits the list once; a main-thread callback
 * appends the list to contacts and refreshes the adapter. A tapped row returns its code under the
 * "code" extra and finishes, and onDestroy disposes the load subscription.
 */
package com.ralbenex.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.account.activity.adressview.adapter.ContactAdapter;
import com.ralbenex.account.activity.adressview.search.CharIndexView;
import com.ralbenex.account.activity.adressview.stickyheader.StickyHeaderDecoration;
import com.ralbenex.account.base.BaseToolBarActivity;
import com.ralbenex.usercenter.R;
import com.ralbenex.usercenter.databinding.SelectAddressLayoutBinding;
import com.ralbenex.usercenter.databinding.SelectAddressLayoutBindingImpl;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;

import unnamed.CountryCode;
import unnamed.ContactParser;
import unnamed.CountryCodeLoader;
import unnamed.HandlerSchedulers;
import unnamed.SearchableItem;
import unnamed.ThreadPools;

/**
 * 选择地址界面
 * 
 * 主要功能：
 * - 显示国家/地区列表
 * - 支持按字母索引快速定位
 * - 返回选中的地址信息
 * 
 * 功能特点：
 * - 字母索引导航
 * - 联系人列表展示
 * - 分组显示
 */
public class SelectAddressActivity extends BaseToolBarActivity<SelectAddressLayoutBinding> {
    
    /** 联系人列表适配器 */
    public ContactAdapter adapter;
    
    /** 联系人数据列表 */
    public final ArrayList<SearchableItem<CountryCode>> contacts = new ArrayList<>();
    
    /** 响应式流订阅 */
    public Disposable disposable;
    
    /** 字母索引视图 */
    public CharIndexView charIndexView;
    
    /** 主要内容列表 */
    public RecyclerView recyclerView;
    
    /** 提示文本视图 */
    public TextView hintText;

    /**
     * 初始化RecyclerView
     * 设置适配器和分隔装饰
     */
    private void setupRecyclerView() {
        // 创建线性布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 创建联系人适配器
        adapter = new ContactAdapter(contacts);
        // contacts is still empty here; rows appear only after onContactsLoaded appends the data
        // and notifies.
        recyclerView.setAdapter(adapter);
        // 添加分组标题装饰
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        // 订阅数据变化
        subscribeContacts();
        // 设置字母索引变化监听器
        charIndexView.setOnCharIndexChangedListener(new CharIndexView.OnCharIndexChangedListener() {
            @Override
            public void onCharPreview(String text) {
                // Null hides the preview bubble with INVISIBLE, which keeps its layout space; any
                // other text shows the bubble with that text.
                if (text == null) {
                    hintText.setVisibility(View.INVISIBLE);
                } else {
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(text);
                }
            }

            @Override
            public void onCharChanged(char index) {
                // 根据索引字符查找对应位置并滚动
                for (int i = 0; i < contacts.size(); i++) {
                    // Takes the first item in list order with that index char; if none matches,
                    // the list does not move. Offset 0 pins the found row to the top.
                    if (contacts.get(i).getIndexChar() == index) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View v) {
                // Only the view reaches onContactClick, which maps it back to a list position.
                onContactClick(v);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.select_address_layout;
    }

    /**
     * 订阅联系人数据
     * 在后台线程加载，在主线程接收结果
     */
    public final void subscribeContacts() {
        // create defers loadContacts until subscribe. subscribeOn(io) runs the load off the main
        // thread, and observeOn(mainThread) delivers the list, so contacts and the adapter change
        // only on the main thread. The error handler does nothing, so a failed load leaves an
        // empty list with no message.
        disposable = Observable.<List<SearchableItem<CountryCode>>>create(emitter -> loadContacts(emitter))
                .subscribeOn(ThreadPools.io())
                .observeOn(HandlerSchedulers.mainThread())
                .subscribe(list -> onContactsLoaded(list), throwable -> {
                    // 忽略加载错误
                });
    }

    /**
     * 在后台线程加载联系人数据
     * @param emitter 发射器用于发送数据
     */
    public final void loadContacts(ObservableEmitter<List<SearchableItem<CountryCode>>> emitter)
            throws Throwable {
        // 加载国家代码数据
        List<CountryCode> raw = CountryCodeLoader.loadCountryCodes(this);
        // The parsed list is sorted in place next, using the items' own Comparable order.
        List<SearchableItem<CountryCode>> result = ContactParser.parse(raw);
        // 排序
        Collections.sort(result);
        // Emits once and never completes, so the subscription stays open until onDestroy disposes
        // it.
        emitter.onNext(result);
    }

    /**
     * 联系人数据加载完成
     * @param list 加载的联系人列表
     */
    public final void onContactsLoaded(List<SearchableItem<CountryCode>> list) throws Throwable {
        // Appends instead of replacing, so any second delivery would add duplicate rows.
        this.contacts.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理联系人点击事件
     * @param view 点击的视图
     */
    public final void onContactClick(View view) {
        // The adapter position of the tapped child view indexes straight into contacts, since the
        // adapter was built from that list.
        int position = recyclerView.getChildAdapterPosition(view);
        if (this.contacts.get(position) != null) {
            // 获取点击的联系人信息
            SearchableItem<CountryCode> clickContact = this.contacts.get(position);
            // 返回国家代码给调用页面
            setResult(105, new Intent().putExtra("code", clickContact.data.code));
            // The result code 105 and the "code" extra were set just before finishing, so the
            // caller receives them when this screen closes.
            finish();
        }
    }

    @Override
    public void onInitUI(@Nullable Bundle savedInstanceState) {
        super.onInitUI(savedInstanceState);
        // With a null binding nothing is set up, and the view fields stay null.
        if (getBinding() != null) {
            // 初始化视图组件
            recyclerView = getBinding().recyclerView;
            charIndexView = getBinding().charIndexView;
            hintText = getBinding().indexText;
            // 设置页面标题 (the toolbar is held by the binding's implementation class only)
            if (getBinding() instanceof SelectAddressLayoutBindingImpl) {
                bindToolbar(((SelectAddressLayoutBindingImpl) getBinding()).toolbarBinding);
            }
            setPageTitle(R.string.select_address);
            // Must come after the three view fields are assigned, because setupRecyclerView uses
            // recyclerView, charIndexView and hintText.
            setupRecyclerView();
        }
    }

    @Override
    public void onDestroy() {
        // 清理资源
        if (disposable != null && !disposable.isDisposed()) {
            // Disposing stops a late delivery from calling onContactsLoaded after the activity is
            // destroyed.
            disposable.dispose();
        }
        super.onDestroy();
    }
}
