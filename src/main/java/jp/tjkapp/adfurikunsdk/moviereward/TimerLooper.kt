package jp.tjkapp.adfurikunsdk.moviereward

/**
 * Checks a condition on a thread of its own every interval milliseconds, at most maxCount times,
 * and runs the action on that thread once the condition holds.
 */
internal class TimerLooper {
    fun waitCondition(interval: Long, maxCount: Long, condition: () -> Boolean, action: () -> Unit) {
        Thread {
            for (i in 0 until maxCount) {
                if (condition()) {
                    action()
                    return@Thread
                }
                Thread.sleep(interval)
            }
        }.start()
    }
}
