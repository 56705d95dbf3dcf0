package com.cylatec.mv.modules.data.beans;

import java.io.Serializable;

/**
 * Every answer of the video cloud API: a code ("200" is success), a message and the data.
 */
public class NewBaseResponseBean<T> implements Serializable {
    /**
     * A string, so compare it with "200", not with 200.
     */
    public String code;
    public String msg;
    public T data;
}
