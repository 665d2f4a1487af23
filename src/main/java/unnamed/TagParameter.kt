package unnamed

/**
 * A tagged value handed to a billing flow with the product ([AbstractBillingService.launchBillingFlow]).
 */
abstract class TagParameter
