package com.melvavel.jimsdk.http;

/** A call of the server's HTTP API: the path; the object's fields are the JSON body. */
public interface IRequestApi {
    /**
     * Appended as is to the API base URL, e.g. "/api/contact/list".
     */
    String getApi();
}
