package utils.enhancers

/**
 * Form helpers for the templates. The templates import it whole (utils.formErrors, utils.opt) and
 * call nothing from it yet.
 */
object FormEnhancers
