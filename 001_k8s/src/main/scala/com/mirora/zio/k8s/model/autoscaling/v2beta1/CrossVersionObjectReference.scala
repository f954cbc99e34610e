package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model.FieldSelector.Syntax.Field
import com.mirora.zio.k8s.client.model.field
import zio.Chunk

/**
 * Each accessor appends its key to the prefix: Chunk("spec") makes kind Chunk("spec", "kind").
 */
class CrossVersionObjectReferenceFields(_prefix: Chunk[String]) {
  def apiVersion: Field = field(_prefix :+ "apiVersion")
  def kind: Field       = field(_prefix :+ "kind")
  def name: Field       = field(_prefix :+ "name")
}
