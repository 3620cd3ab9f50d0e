package com.brivaren.lib.utils

import android.os.AsyncTask

/**
 * Base of the tasks that load from the network off the main thread and deliver on it.
 */
abstract class AsyncTaskNetwork<Params, Progress, Result> : AsyncTask<Params, Progress, Result>()
