/*
 * Groups tiles with a collapsed flag that starts true; groups are ordered by how many tiles they
 * hold, so a group of 2 sorts before a group of 5.
 */
package com.melleto.contributor.data.entity

data class StaticTiles(val staticTiles: List<StaticTile>, var isCollapsed: Boolean = true) : Comparable<StaticTiles> {

    override fun compareTo(other: StaticTiles): Int {
        return staticTiles.size.compareTo(other.staticTiles.size)
    }
}
