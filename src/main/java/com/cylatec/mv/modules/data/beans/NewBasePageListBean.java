package com.cylatec.mv.modules.data.beans;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list.
 */
public class NewBasePageListBean<T> implements Serializable {
    /**
     * The items of this page alone, not of the whole list.
     */
    public List<T> data;
    public int current_page;
    public int last_page;
}
