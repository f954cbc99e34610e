package com.mirora.zio.k8s.client.model

import com.mirora.zio.k8s.client.{ K8sFailure, UndefinedField }
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.ObjectMeta
import zio.{ IO, ZIO }
import zio.prelude.data.Optional

/**
 * An object with metadata.
 */
trait K8sObject[T] {
  def metadata(obj: T): Optional[ObjectMeta]
  def mapMetadata(f: ObjectMeta => ObjectMeta)(obj: T): T

  /** Fails with UndefinedField("metadata.name") when the object has no name. */
  def getName(obj: T): IO[K8sFailure, String] =
    ZIO.fromEither(metadata(obj).flatMap(_.name).toRight(UndefinedField("metadata.name")))
}

trait K8sObjectOps[T] {
  protected val obj: T
  protected val impl: K8sObject[T]

  def getName: IO[K8sFailure, String] = impl.getName(obj)

  def mapMetadata(f: ObjectMeta => ObjectMeta): T = impl.mapMetadata(f)(obj)
}

/**
 * An object with a status subresource.
 */
trait K8sObjectStatus[T, StatusT] {
  def status(obj: T): Optional[StatusT]
  def withStatus(status: StatusT)(obj: T): T
}
