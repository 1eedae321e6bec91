/*
 * Treats a class type as regular unless its rules list is empty. A null rules list also counts as
 * regular.
 */
package com.privozo.open.extensions

import com.privozo.open.repository.resources.ClassTypeOpen

fun ClassTypeOpen.isRegular(): Boolean = rules?.isNotEmpty() ?: true
