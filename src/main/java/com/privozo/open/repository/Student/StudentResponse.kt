package com.privozo.open.repository.Student

/**
 * The server answers student requests with the student itself.
 */
typealias StudentResponse = StudentOpen
