/*
 * Receives a request's outcome: data as a string, or a code and message.
 */
package com.solralio.pet_store_shop.interf;

public interface RequestCallBack {
    void success(String result);

    void error(String code, String message);
}
