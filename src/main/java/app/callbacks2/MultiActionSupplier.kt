package app.callbacks2

import androidx.fragment.app.FragmentActivity as p_2
import app.component2.AppComponent
import app.network.UserStateFactory
import com.ixtenix.felis.MainActivity

/**
 * Each kind selects one action, and target must match the type that branch casts to. The kinds
 * that the program does not create are in MultiActionSupplierUnusedCases.
 */
class MultiActionSupplier(
    val kind: Int,
    val target: Any?,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> { target as MainActivity; target.engineMessenger.sendMessage("NativeInterface", "_NativeDialogCancelled", ""); Unit }
            3 -> { val activity = target as p_2; UserStateFactory(AppComponent.getInstance(), activity) }
            else -> throw IllegalArgumentException("case $kind is not created by the program, see MultiActionSupplierUnusedCases")
        }
    }
}
