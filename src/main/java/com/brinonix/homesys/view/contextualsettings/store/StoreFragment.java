/*
 * Store screen with two tabs, SMS and voice call, each a ProductFragment child shown in
 * child_container, with underline views marking the active tab. As the view for StorePresenter,
 * onViewCreated creates the presenter and asks it to load products while the progress dialog
 * shows. When loading succeeds, updateData gives each child its list. Tab switches hide and show
 * children rather than replacing them, so a child, once added, keeps its state across switches.
 */
package com.brinonix.homesys.view.contextualsettings.store;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brinonix.homesys.R;

public class StoreFragment extends Fragment implements IStoreContract.View {
    private IStoreContract.Presenter mPresenter;

    private ProductFragment mSMSFragment;
    private ProductFragment mVoiceCallFragment;

    private View mSMSLine;
    private View mVoiceCallLine;

    /**
     * The child now on screen and its underline. switchContent reads and updates both together,
     * and they must stay paired.
     */
    private Fragment mNowFragment;
    private View mNowLine;
    protected ProgressDialog mDialog;

    @Override
    public void setPresenter(IStoreContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSMSLine = getView().findViewById(R.id.sms_line);
        mVoiceCallLine = getView().findViewById(R.id.voice_call_line);

        // Starts with the SMS underline as current, matching the SMS child that initFragment puts
        // in place.
        mNowLine = mSMSLine;

        getView().findViewById(R.id.sms_btn).setOnClickListener(onClickSMS);
        getView().findViewById(R.id.voice_call_btn).setOnClickListener(onClickVoiceCall);

        mSMSFragment = ProductFragment.newInstance("SMS");
        mVoiceCallFragment = ProductFragment.newInstance("TTS");

        initFragment();
        // initFragment has already made the SMS child current, also in place of the children a
        // recreated screen restores, so this call does nothing.
        switchContent(mNowFragment, mSMSFragment, mNowLine, mSMSLine);

        mDialog = new ProgressDialog(getContext());
        mDialog.setMessage(getString(R.string.nocontent_please_wait));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);

        // The presenter constructor calls setPresenter on this fragment, so mPresenter is set
        // before the next line uses it.
        new StorePresenter(this.getContext(), this);
        mPresenter.loadProductData();
    }

    private void initFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (mSMSFragment == null) {
            mSMSFragment = ProductFragment.newInstance("SMS");
        }
        mNowFragment = mSMSFragment;
        // replace removes whatever children the container already holds, so only the SMS child
        // remains. commitAllowingStateLoss lets the commit go ahead even after the state has been
        // saved.
        transaction.replace(R.id.child_container, mNowFragment);
        transaction.commitAllowingStateLoss();
    }

    public void switchContent(Fragment from, Fragment to, View fromLine, View toLine){
        // Tapping the tab that is already active returns here without a transaction.
        if (mNowFragment != to) {

            mNowFragment = to;
            fromLine.setVisibility(View.INVISIBLE);
            toLine.setVisibility(View.VISIBLE);
            mNowLine = toLine;
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The voice child is added on its first selection and only shown after that. Example:
            // SMS to voice first hides SMS and adds voice; voice back to SMS hides voice and shows
            // the already added SMS child.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.child_container, to).commitAllowingStateLoss();
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    private View.OnClickListener onClickSMS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
             switchContent(mNowFragment, mSMSFragment, mNowLine, mSMSLine);
        }
    };

    private View.OnClickListener onClickVoiceCall = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchContent(mNowFragment, mVoiceCallFragment, mNowLine, mVoiceCallLine);
        }
    };

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void setLoadingIndicator(final boolean active) {
        if (active) {
            // The isShowing checks make repeated calls with the same flag harmless.
            if( !mDialog.isShowing() ){
                mDialog.show();
            }
        } else {
            if( mDialog.isShowing() ){
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void updateData() {
        // Each child receives the presenter's whole list for its type on every update.
        mSMSFragment.updateData(mPresenter.getSMSDataList());
        mVoiceCallFragment.updateData(mPresenter.getVoiceCallDataList());
    }

    @Override
    public void updateConditionView() {}

    @Override
    public void loadDataFail(String errorMessage) {
        // A null message falls back to the unknown_error string.
        Toast.makeText(getContext(), errorMessage != null ? errorMessage : getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
    }
}
