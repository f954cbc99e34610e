/*
 * Builds field paths for queuing settings: the companion gives top-level paths such as
 * Chunk("queues"), and nestedField(Chunk("queuing")) roots them as Chunk("queuing", "queues").
 */
package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

object QueuingConfiguration extends QueuingConfigurationFields(Chunk.empty) {
  def nestedField(prefix: Chunk[String]): QueuingConfigurationFields = new QueuingConfigurationFields(prefix)
}

class QueuingConfigurationFields(_prefix: Chunk[String]) {
  def handSize: Field = field(_prefix :+ "handSize")
  def queueLengthLimit: Field = field(_prefix :+ "queueLengthLimit")
  def queues: Field = field(_prefix :+ "queues")
}
