package com.privozo.open.repository.network.Login

/**
 * Team of a business user; this app reads none of it.
 */
class TeamResponse
