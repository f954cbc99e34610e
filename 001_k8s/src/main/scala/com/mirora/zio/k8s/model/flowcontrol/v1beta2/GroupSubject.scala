package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

class GroupSubjectFields(_prefix: Chunk[String]) {
  /**
   * With prefix Chunk("subjects"), this yields Chunk("subjects", "name").
   */
  def name: Field = field(_prefix :+ "name")
}
