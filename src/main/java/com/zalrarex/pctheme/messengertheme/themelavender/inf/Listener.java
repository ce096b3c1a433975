/*
 * Callbacks a list's host receives: an item tap with its position, a more action, and a request
 * for the next page.
 */
package com.zalrarex.pctheme.messengertheme.themelavender.inf;

import android.view.View;

public interface Listener {
     void onClick(View v,int pos);
     void onClickMore();
     void loadMore();
}
