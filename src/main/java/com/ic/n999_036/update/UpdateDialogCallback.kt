package com.ic.n999_036.update

// UpdateDialog's update button click (UpdateDialogThunk kind 0).
fun invokeCallback(action: () -> Unit): Any = action()
