// Replacement of the USDK core: the error a plug-in's init reports.
package com.dh.ulibrary.common.exception

class InitException(message: String) : Exception(message)
