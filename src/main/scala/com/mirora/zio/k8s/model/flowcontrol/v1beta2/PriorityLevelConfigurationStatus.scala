/*
 * Builds the one field path for a priority level status, its conditions list.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

object PriorityLevelConfigurationStatus extends PriorityLevelConfigurationStatusFields(Chunk.empty) {
  /**
   * Parents pass their own path here: the prefix Chunk("status") puts conditions at
   * Chunk("status", "conditions").
   */
  def nestedField(prefix: Chunk[String]): PriorityLevelConfigurationStatusFields = new PriorityLevelConfigurationStatusFields(prefix)
}

class PriorityLevelConfigurationStatusFields(_prefix: Chunk[String]) {
  /**
   * An empty prefix makes conditions a single-segment path, Chunk("conditions").
   */
  def conditions: Field = field(_prefix :+ "conditions")
}
