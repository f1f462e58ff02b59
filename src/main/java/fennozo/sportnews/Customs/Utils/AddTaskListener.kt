/*
 * Callback signalling that a task finished, with optional payload and extra values.
 */
package fennozo.sportnews.Customs.Utils

interface AddTaskListener {
    fun onTaskComplete(data: Any? = null, extra: Any? = null)
}
