package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Checks a condition every intervalMillis on a thread of its own, for at most timeoutSeconds, and
 * runs the action on that thread once the condition holds.
 */
internal class TimerLooper {
    fun waitCondition(timeoutSeconds: Long, intervalMillis: Long, condition: () -> Boolean, action: () -> Unit) {
        Thread {
            // The deadline is wall-clock time: timeoutSeconds 5 gives 5000 ms from the start.
            val end = System.currentTimeMillis() + timeoutSeconds * 1000
            while (System.currentTimeMillis() < end) {
                // If the condition never holds, the action never runs and the thread just ends.
                if (condition()) {
                    action()
                    return@Thread
                }
                Thread.sleep(intervalMillis)
            }
        }.start()
    }
}
