package com.mirora.zio.k8s.client.model

/**
 * The REST name of a resource: its plural name, API group ("" for the core group) and version.
 */
final case class K8sResourceType(resourceType: String, group: String, version: String)

trait ResourceMetadata[T] {
  val kind: String
  val apiVersion: String
  val resourceType: K8sResourceType
}
