/*
 * Shows why a forward could not be sent. A JSON list of pre-check responses arrives in the intent
 * and is parsed with Gson. The list is shown through an adapter that also receives a table mapping
 * error codes to localized strings.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ForwardErrorAdapter;
import com.melvavel.im.chat.api.MessageForwardPreCheckApi;
import com.melvavel.im.chat.databinding.ActivityForwardErrorBinding;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ForwardErrorActivity extends BaseActivity<ActivityForwardErrorBinding> {
    /**
     * Maps each error code to its message text; fillErrorMessages fills it before the adapter is
     * built, so the adapter receives the complete table.
     */
    public SparseArray<String> errorMessages = new SparseArray<>();

    public static void startWithData(Context context, String data) {
        Intent intent = new Intent(context, ForwardErrorActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setViewNavigationHeight(mBinding.rvData);
        String data = getIntent().getStringExtra("data");
        Gson gson = new Gson();
        // The TypeToken keeps the generic element type, so Gson builds Response objects rather
        // than generic maps.
        List<MessageForwardPreCheckApi.Response> responseList = gson.fromJson(data,
                new TypeToken<List<MessageForwardPreCheckApi.Response>>() {
                }.getType());
        fillErrorMessages();
        setTitle(StringUtils.getString(R.string.chat_pop_forward_error_details));
        mBinding.rvData.setLayoutManager(new LinearLayoutManager(this));
        ForwardErrorAdapter forwardErrorAdapter = new ForwardErrorAdapter(responseList, errorMessages);
        mBinding.rvData.setAdapter(forwardErrorAdapter);
    }

    @Override
    public void onEvent() {

    }

    /**
     * Each code is an int key; a code missing from this table has no entry, and SparseArray.get
     * returns null for it.
     */
    public final void fillErrorMessages() {
        errorMessages.put(41003, StringUtils.getString(R.string.chat_forward_error_code_41003));
        errorMessages.put(41032, StringUtils.getString(R.string.chat_forward_error_code_41032));
        errorMessages.put(41045, StringUtils.getString(R.string.chat_forward_error_code_41045));
        errorMessages.put(41046, StringUtils.getString(R.string.chat_forward_error_code_41046));
        errorMessages.put(41051, StringUtils.getString(R.string.chat_forward_error_code_41051));
        errorMessages.put(41052, StringUtils.getString(R.string.chat_forward_error_code_41052));
        errorMessages.put(900018, StringUtils.getString(R.string.chat_forward_error_code_900018));
        errorMessages.put(900019, StringUtils.getString(R.string.chat_forward_error_code_900019));
        errorMessages.put(99999, StringUtils.getString(com.melvavel.base.R.string.business_code_99999));
        errorMessages.put(-9999, StringUtils.getString(R.string.chat_forward_error_sending_frequency_too_fast));
        errorMessages.put(52001, StringUtils.getString(R.string.business_code_52001));
    }
}
