/*
 * Callback that hands back a result together with a view holder from each of two list adapters.
 */
package com.dorvitor.zipline.interfaces;

import com.dorvitor.zipline.activity.MyZiplinesListAdapter;
import com.dorvitor.zipline.activity.UserHistoryCustomAdapter;

public interface AsyncResponseDuration {
    void processFinishDuration(Object output, UserHistoryCustomAdapter.ViewHolder holder1, MyZiplinesListAdapter.ViewHolder holder2);
}
