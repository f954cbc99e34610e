/*
 * Builds field paths inside a priority level spec: limited hands off to the limited-configuration
 * builder, while type ends the path.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

object PriorityLevelConfigurationSpec extends PriorityLevelConfigurationSpecFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): PriorityLevelConfigurationSpecFields = new PriorityLevelConfigurationSpecFields(prefix)
}

class PriorityLevelConfigurationSpecFields(_prefix: Chunk[String]) {
  /**
   * PriorityLevelConfigurationSpec.limited.limitResponse.queuing.queues yields Chunk("limited",
   * "limitResponse", "queuing", "queues").
   */
  def limited: LimitedPriorityLevelConfigurationFields =
    LimitedPriorityLevelConfiguration.nestedField(_prefix :+ "limited")
  /**
   * The backticks only escape the keyword; the path segment stays "type".
   */
  def `type`: Field = field(_prefix :+ "type")
}
