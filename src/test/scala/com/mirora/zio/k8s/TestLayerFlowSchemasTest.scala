/*
 * Runs the shared FlowSchemas jobs against the test layer, then creates one schema and drives each
 * generic cluster-resource call through the environment that asGeneric builds from the service
 * FlowSchemas.any hands on.
 */
package com.mirora.zio.k8s

import com.mirora.zio.k8s.client._
import com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2.flowschemas
import com.mirora.zio.k8s.client.apiserver.flowcontrol.v1beta2.flowschemas.FlowSchemas
import com.mirora.zio.k8s.client.model.ListResourceVersion
import com.mirora.zio.k8s.model.flowcontrol.v1beta2.{ FlowSchema, FlowSchemaStatus }
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ DeleteOptions, Status }
import org.junit.Assert.assertEquals
import org.junit.Test
import zio.{ ZIO, ZLayer }

/** The jobs through FlowSchemas.test, and the service handed on by FlowSchemas.any and asGeneric. */
class TestLayerFlowSchemasTest extends FlowSchemasJobs {
  override def layer: ZLayer[Any, Throwable, FlowSchemas] = FlowSchemas.test

  @Test def anyAndAsGenericHandTheServiceOn(): Unit = {
    val seen = Run((for {
      generic <- ZIO.serviceWith[FlowSchemas](_.asGeneric)
      _       <- flowschemas.create(schema("a"))
      jobs = for {
        got      <- ZIO.serviceWithZIO[ClusterResource[FlowSchema]](_.get("a"))
        listed   <- ZIO.serviceWithZIO[ClusterResource[FlowSchema]](_.getAll(10, None, None, ListResourceVersion.MostRecent).runCollect)
        status   <- ZIO.serviceWithZIO[ClusterResourceStatus[FlowSchemaStatus, FlowSchema]](_.getStatus("a"))
        deleted  <- ZIO.serviceWithZIO[ClusterResourceDelete[FlowSchema, Status]](_.delete("a", DeleteOptions(), false, None, None))
        all      <- ZIO.serviceWithZIO[ClusterResourceDeleteAll[FlowSchema]](_.deleteAll(DeleteOptions(), false, None, None, None, None))
      } yield (names(List(got, status) ++ listed), deleted, all)
      // The generic calls are given only the environment from asGeneric, so this run shows it
      // holds all four service types they ask for.
      seen <- jobs.provideEnvironment(generic)
    } yield seen).provideLayer(FlowSchemas.test >>> FlowSchemas.any))
    // Only "a" exists, so got, its status and the single listed item each name "a"; delete gives
    // an empty Status and deleteAll one with status Success.
    assertEquals((List("a", "a", "a"), Status(), Status(status = "Success")), seen)
  }
}
