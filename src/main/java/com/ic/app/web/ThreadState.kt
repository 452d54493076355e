package com.ic.app.web

/**
 * State that a fold over a coroutine context carries from element to element (ContextOperator
 * kind 8 hands it on unchanged).
 */
class ThreadState
