package app.selsanix

import com.ixtenix.engine.inventory.InventoryBinding

/**
 * Distinct type for the legacy implementation that SelsaNixBindingImpl delegates to.
 */
interface LegacySelsaNixBinding : InventoryBinding.SelsaNixBinding
