package com.privozo.open.repository.resources

/**
 * Used by the business side of the service; this app calls none of it.
 */
interface RuleApi
