package com.privozo.open.activity.business

import com.privozo.open.extensions.toDatabaseFormat
import com.privozo.open.repository.resources.TicketOpen
import com.privozo.open.repository.resources.TicketTypeOpen

import java.util.Calendar

private fun TicketTypeOpen.toTicket(dates: Pair<String, String>, studentId: Int, transactionId: Int) = TicketOpen(
        null,
        name.orEmpty(),
        classesLeft,
        classesLeft,
        dates.first,
        Calendar.getInstance().time.toDatabaseFormat(),
        dates.second,
        startsFirstDay,
        null,
        isWorkshopTicket,
        "r",
        studentId,
        true,
        false,
        price,
        null,
        duration,
        units,
        id,
        false,
        transactionId
)
