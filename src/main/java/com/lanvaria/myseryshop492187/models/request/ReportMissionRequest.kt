/*
 * Bundles two read-only strings, mission_id and reason, set once at construction.
 */
package com.lanvaria.myseryshop492187.models.request

class ReportMissionRequest(
    val mission_id: String,
    val reason: String
)
