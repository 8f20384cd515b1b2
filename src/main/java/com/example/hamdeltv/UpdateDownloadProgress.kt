/*
 * Shows a progress value on the bar and as text, e.g. 40 gives "% 40"; null views are skipped.
 */
package com.example.hamdeltv

fun updateDownloadProgress(activity: MainActivity,progress : Int){
    activity.progressBar?.progress = progress
    activity.progressBar?.isIndeterminate = false
    activity.txtProgress?.text = "% $progress"
}
