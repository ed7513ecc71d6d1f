// Stand-in for androidx.fragment:fragment-ktx's `viewModels`, which no registry here serves: the
// lazy ViewModel of a fragment (or of the owner ownerProducer gives), from the owner's store.
package androidx.fragment.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

inline fun <reified VM : ViewModel> Fragment.viewModels(
    noinline ownerProducer: () -> ViewModelStoreOwner = { this }
): Lazy<VM> = lazy(LazyThreadSafetyMode.NONE) {
    ViewModelProvider(ownerProducer(), ViewModelProvider.NewInstanceFactory()).get(VM::class.java)
}
