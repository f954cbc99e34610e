package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

class UserSubjectFields(_prefix: Chunk[String]) {
  /**
   * Prefix Chunk("a", "b") gives Chunk("a", "b", "name").
   */
  def name: Field = field(_prefix :+ "name")
}
