/*
 * An activity with no members of its own, relying entirely on AppCompatActivity.
 */
package com.privozo.open

import androidx.appcompat.app.AppCompatActivity

class ActivityNotes : AppCompatActivity()
