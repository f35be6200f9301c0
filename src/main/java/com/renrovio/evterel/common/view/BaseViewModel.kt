/*
 * Abstract ViewModel base that also implements LifecycleObserver, for shared view-model code.
 */
package com.renrovio.evterel.common.view

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel

abstract class  BaseViewModel : ViewModel()  , LifecycleObserver{
}
