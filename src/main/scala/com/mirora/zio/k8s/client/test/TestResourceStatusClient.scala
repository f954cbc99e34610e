/*
 * Put the status subresource over a `TestResourceClient` by reading the stored object, putting the
 * new status into it and replacing it. The rest of the passed object therefore counts only for its
 * name. The replace publishes a Modified event, and a dry run leaves the store as it was.
 */
package com.mirora.zio.k8s.client.test

import com.mirora.zio.k8s.client.model.{ K8sObject, K8sObjectStatus }
import com.mirora.zio.k8s.client.{ K8sFailure, ResourceStatus }
import zio.IO

/**
 * The status subresource over a TestResourceClient: a new status replaces the stored object's
 * status alone.
 */
final class TestResourceStatusClient[StatusT, T: K8sObject](client: TestResourceClient[T, _])(
    implicit status: K8sObjectStatus[T, StatusT])
    extends ResourceStatus[StatusT, T] {

  override def replaceStatus(of: T, updatedStatus: StatusT, dryRun: Boolean): IO[K8sFailure, T] =
    for {
      name    <- implicitly[K8sObject[T]].getName(of)
      // A missing object fails with `NotFound` before any change.
      stored  <- client.get(name)
      updated <- client.replace(name, status.withStatus(updatedStatus)(stored), dryRun)
    } yield updated

  override def getStatus(name: String): IO[K8sFailure, T] = client.get(name)
}
