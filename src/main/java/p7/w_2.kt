package p7

/**
 * State that a fold over a coroutine context carries from element to element (ContextOperator
 * kind 8 hands it on unchanged).
 */
class w_2
