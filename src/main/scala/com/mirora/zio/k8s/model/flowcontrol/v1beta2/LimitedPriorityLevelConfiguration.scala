/*
 * Builds field paths inside a limited priority level configuration, chaining into the
 * limit-response builder for the deeper keys.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

object LimitedPriorityLevelConfiguration extends LimitedPriorityLevelConfigurationFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): LimitedPriorityLevelConfigurationFields = new LimitedPriorityLevelConfigurationFields(prefix)
}

class LimitedPriorityLevelConfigurationFields(_prefix: Chunk[String]) {
  /**
   * Ends the path: the prefix Chunk("limited") gives Chunk("limited", "assuredConcurrencyShares").
   */
  def assuredConcurrencyShares: Field = field(_prefix :+ "assuredConcurrencyShares")
  /**
   * Returns nested fields, so paths can continue into limitResponse.queuing and beyond.
   */
  def limitResponse: LimitResponseFields =
    LimitResponse.nestedField(_prefix :+ "limitResponse")
}
