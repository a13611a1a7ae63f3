package com.cyvotor.android.base.view;

import java.util.ArrayList;

// A Java interface, so that callers can use both `content` and `getContent()`.
public interface BaseAdapterView<T> {

    ArrayList<T> getContent();
}
