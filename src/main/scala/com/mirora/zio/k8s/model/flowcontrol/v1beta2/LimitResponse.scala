/*
 * Builds field paths inside a limit response: queuing continues into the queuing configuration's
 * builder, while type ends the path.
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

object LimitResponse extends LimitResponseFields(Chunk.empty) {
  /**
   * LimitResponse.queuing.handSize yields Chunk("queuing", "handSize"), since the object starts
   * from an empty prefix.
   */
  def nestedField(prefix: Chunk[String]): LimitResponseFields = new LimitResponseFields(prefix)
}

class LimitResponseFields(_prefix: Chunk[String]) {
  /**
   * Chunk is immutable, so appending leaves the caller's prefix unchanged.
   */
  def queuing: QueuingConfigurationFields =
    QueuingConfiguration.nestedField(_prefix :+ "queuing")
  def `type`: Field = field(_prefix :+ "type")
}
