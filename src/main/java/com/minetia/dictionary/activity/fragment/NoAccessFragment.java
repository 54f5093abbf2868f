/*
 * Screen shown when access is missing. Each time the fragment starts, a single background thread
 * counts the entries in the sounds folder and unzips the bundled sound archive there when there
 * are too few. The back icon pops the back stack, and the enable button opens the app's system
 * details settings.
 */
package com.minetia.dictionary.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minetia.core.util.ActivityUtil;
import com.minetia.dictionary.Constant;
import com.minetia.dictionary.util.FileUtil;
import com.minetia.wcc.dictionary.R;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NoAccessFragment extends BaseFragment {

    Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void onStart() {
        super.onStart();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(Constant.PATH_SOUNDS_FOLDER);
                String[] list = file.list();
                // A missing folder or a null listing gives a count of 0. Any count below 2067, for
                // example 2000, triggers the unzip again, and it runs on the executor thread.
                boolean b = file.exists() && list != null;
                int count = b ? list.length : 0;
                if (count < 2067) {
                    FileUtil.unZip2(R.raw.shengyinwcc, Constant.PATH_SOUNDS_FOLDER);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_noaccess;
    }

    @Override
    public boolean isSupportPhysicBackKey() {
        return true;
    }

    @Override
    protected void initView(View view) {
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.ivBack)
    public void onBackClicked() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.tvEnableAccess)
    public void onEnableAccessClicked() {
        ActivityUtil.toAppDetailSetting(getActivity());
    }
}
