package com.melvavel.base.http;

import com.melvavel.base.R;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.utils.BusinessCodeManager;

/** Shows a failed call: the business code's text for a refusal, else the network failure. */
public final class HttpExceptionHandler {
    private HttpExceptionHandler() {
    }

    public static void handle(Exception e) {
        if (e instanceof ResultException) {
            HttpData<?> data = ((ResultException) e).getHttpData();
            // The code and the server's own message both go to BusinessCodeManager, which picks
            // the text shown.
            ToastUtil.show(BusinessCodeManager.getInstance().getMessage(data.getCode(), data.getMessage()));
        } else {
            // Any other exception, not only a lost connection, shows this text.
            ToastUtil.show(R.string.http_network_error);
        }
    }
}
