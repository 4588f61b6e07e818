package app.callbacks2

import felis.component.ServiceLocator
import app.navigation.Destination
import app.navigation.NavigationProvider
import com.ixtenix.engine.compliance.ComplianceBindingImpl
import com.ixtenix.felis.MainActivity

class MultiActionRunnable(
    val kind: Int,
    val target: Any,
) : Runnable { override fun run() {
    when (kind) {
        0 -> { val a = target as MainActivity; NavigationProvider.getNavigation(a).navigate(Destination.TestingTools.testingToolsInstance, null) }
        7 -> { val m = target as ComplianceBindingImpl; ServiceLocator.getCompliance().start(m.activity) }
        else -> throw IllegalArgumentException("case $kind is library code, see MultiActionRunnableLibraryCases")
    }
} }
