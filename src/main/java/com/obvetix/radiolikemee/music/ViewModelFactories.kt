package com.obvetix.radiolikemee.music

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The one view-model factory of the app. It builds a view model through its (Context, MediaSessionConnection),
 * (Context) or no-argument constructor, with the application context and the process's session connection.
 */
object ViewModelFactories {

    private var appContext: Context? = null

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            for (constructor in modelClass.declaredConstructors) {
                val types = constructor.parameterTypes
                val args: Array<Any>? = when {
                    types.size == 2 && types[0] == Context::class.java && types[1] == MediaSessionConnection::class.java ->
                        arrayOf(context, MediaSessionConnection.getInstance(context))
                    types.size == 1 && types[0] == Context::class.java -> arrayOf(context)
                    types.isEmpty() -> arrayOf()
                    else -> null
                }
                if (args != null) {
                    constructor.isAccessible = true
                    return modelClass.cast(constructor.newInstance(*args))!!
                }
            }
            throw IllegalArgumentException("No view-model constructor for " + modelClass.name)
        }
    }

    @JvmStatic
    fun provideFactory(context: Context): ViewModelProvider.Factory {
        appContext = context.applicationContext
        return Factory(context.applicationContext)
    }

    /** For screens that pass no context: the application context of an earlier call. */
    @JvmStatic
    fun factory(): ViewModelProvider.Factory =
            Factory(appContext ?: throw IllegalStateException("No view-model factory was created with a context yet"))
}
