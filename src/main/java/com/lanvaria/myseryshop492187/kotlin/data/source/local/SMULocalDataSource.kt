/*
 * Local storage contract for scanned EANs, keyed by mission id: read all or one, save one, or
 * delete all for a mission.
 */
package com.lanvaria.myseryshop492187.kotlin.data.source.local

import com.lanvaria.myseryshop492187.kotlin.domain.SMUScanned

interface SMULocalDataSource {

    fun getEansScanedsByMission(missionId: String): List<SMUScanned>

    /**
     * Returns null when the mission has no row for that ean.
     */
    fun getEanScannedByMission(missionId: String,ean: String): SMUScanned?

    fun saveEanScannedByMission(missionId: String,smuScanned: SMUScanned)

    fun deleteEansScannedsByMission(missionId: String)

}
