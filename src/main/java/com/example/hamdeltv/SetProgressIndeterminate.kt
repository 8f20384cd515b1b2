/*
 * Puts the activity's progress bar into indeterminate mode, or does nothing if the bar is null.
 */
package com.example.hamdeltv

fun setProgressIndeterminate(activity: MainActivity){
    activity.progressBar?.isIndeterminate = true
}
