/*
 * Declares a package-private PlayerQueue.ItemPredicate with no members of its own.
 */
package com.prisario.mediaplayer.player.module;

class DefaultCallback implements PlayerQueue.ItemPredicate {
}
