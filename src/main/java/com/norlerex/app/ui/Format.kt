/*
 * Turns amounts, ISO-8601 timestamps and status codes into Indonesian display text. Timestamps go
 * through one lenient parser, so a null or malformed value gives a dash instead of an exception.
 * Dates are shown in Jakarta time, and relative text falls back to the full date once a day has
 * passed.
 */
package com.norlerex.app.ui

import java.text.NumberFormat
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

private val ID: Locale = Locale("id", "ID")
private val WIB: ZoneId = ZoneId.of("Asia/Jakarta")
private val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, HH.mm", ID)

/** Indonesian rupiah text, e.g. "Rp250.000". */
fun rp(value: Long): String {
    val neg = value < 0
    // Formats the magnitude with Indonesian grouping and puts the sign before the prefix, so
    // -250000 becomes "-Rp250.000".
    val digits = NumberFormat.getIntegerInstance(ID).format(abs(value))
    return (if (neg) "-" else "") + "Rp" + digits
}

private fun parse(iso: String?): Instant? =
    iso?.let { runCatching { Instant.parse(it) }.getOrNull() }

/** "14 Mei 2026, 14.22" in WIB. */
fun fmtDate(iso: String?): String =
    parse(iso)?.atZone(WIB)?.format(DATE) ?: "–"

/** "x mnt lalu" / "x jam lalu", else the full date from fmtDate. */
fun fmtRelative(iso: String?): String {
    val d = parse(iso) ?: return "–"
    // Whole units truncate, so 90 minutes ago reads "1 jam lalu". A timestamp in the future gives
    // a negative duration and lands on "baru saja".
    val dur = Duration.between(d, Instant.now())
    return when {
        dur.toMinutes() < 1 -> "baru saja"
        dur.toMinutes() < 60 -> "${dur.toMinutes()} mnt lalu"
        dur.toHours() < 24 -> "${dur.toHours()} jam lalu"
        else -> fmtDate(iso)
    }
}

/** Indonesian transaction-status label. */
fun statusLabel(status: String): String = when (status) {
    "SUCCESS" -> "Berhasil"
    "PAID" -> "Dibayar"
    "REFUNDED" -> "Dikembalikan"
    "PENDING" -> "Menunggu"
    "REQUESTED" -> "Diajukan"
    "PROCESSING" -> "Diproses"
    "REJECTED" -> "Ditolak"
    "FAILED" -> "Gagal"
    "CANCELLED" -> "Dibatalkan"
    "EXPIRED" -> "Kedaluwarsa"
    else -> status
}

/** Indonesian KYC-status label. */
fun kycLabel(status: String): String = when (status) {
    "pending" -> "Menunggu review"
    "verified" -> "Terverifikasi"
    "rejected" -> "Ditolak"
    else -> "Belum kirim"
}
