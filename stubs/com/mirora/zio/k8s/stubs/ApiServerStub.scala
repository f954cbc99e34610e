/*
 * Serves JSON over HTTP on loopback from an in-memory map keyed by collection path and name; each
 * committed write takes the next value of one counter as resourceVersion, joins an event log and
 * reaches that collection's watch queues, all under one lock.
 */
package com.mirora.zio.k8s.stubs

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import io.circe.{ACursor, Json}
import io.circe.parser.parse
import io.circe.syntax._

import java.io.IOException
import java.net.{InetAddress, InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.time.Duration
import java.util.concurrent.{Executors, LinkedBlockingQueue, TimeUnit}
import scala.collection.mutable

/** A stand-in for the Kubernetes API server, used by the tests and the example.
  * It keeps any resource in memory and answers from what was stored; it is not a real server.
  */
final class ApiServerStub(port: Int, watchTimeout: Duration) {
  private final class Event(val kind: String, val obj: Json, val rv: Long, val coll: String)

  private val lock = new Object
  private val objs = mutable.TreeMap.empty[(String, String), Json] // (collection, name) -> object
  private val log = mutable.ArrayBuffer.empty[Event]
  private val watchers = mutable.Set.empty[(String, LinkedBlockingQueue[Event])]
  private var version = 0L

  private val pool = Executors.newCachedThreadPool()
  private val server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress, port), 0)
  server.setExecutor(pool)
  server.createContext("/", (ex: HttpExchange) => handle(ex))
  server.start()

  def address: String = s"http://127.0.0.1:${server.getAddress.getPort}"

  def stop(): Unit = {
    server.stop(0)
    pool.shutdownNow()
  }

  private def at(o: Json, path: List[String]): String =
    path.foldLeft(o.hcursor: ACursor)(_ downField _).focus.filterNot(_.isNull).fold("")(j => j.asString.getOrElse(j.noSpaces))

  private def name(o: Json): String = at(o, List("metadata", "name"))

  // Terms "k=v", "k==v" or "k!=v", comma-separated; `path` turns a key into a JSON path.
  private def selector(s: String, path: String => List[String]): Json => Boolean = {
    // Set-based terms such as in and notin, which the Kubernetes API server accepts, are not
    // parsed here.
    val terms = s.split(',').toList.map(_.trim).filter(_.nonEmpty).map { t =>
      val i = t.indexOf('=')
      if (i < 0) (path(t), false, "")
      else if (i > 0 && t(i - 1) == '!') (path(t.take(i - 1)), false, t.drop(i + 1))
      else (path(t.take(i)), true, t.drop(i + 1).stripPrefix("="))
    }
    o => terms.forall { case (p, eq, v) => (at(o, p) == v) == eq }
  }

  private def status(code: Int, fields: (String, Json)*): Json =
    Json.obj(Seq("kind" -> "Status".asJson, "apiVersion" -> "v1".asJson) ++ fields :+ ("code" -> code.asJson): _*)

  private def failure(code: Int, reason: String, message: String): (Int, Json) =
    code -> status(code, "status" -> "Failure".asJson, "message" -> message.asJson, "reason" -> reason.asJson)

  private val success = 200 -> status(200, "status" -> "Success".asJson)

  private def notFound(n: String) = failure(404, "NotFound", s"$n not found")

  // `target` with the status of `from` (or none when `from` has none).
  private def statusOf(target: Json, from: Json): Json =
    target.mapObject(o => from.hcursor.downField("status").focus.fold(o.remove("status"))(o.add("status", _)))

  // Stores or removes one object under a new resourceVersion and tells the log and the watchers; call under lock.
  private def commit(coll: String, n: String, kind: String, obj: Json, dry: Boolean): Json =
    if (dry) obj
    else {
      version += 1
      val o = obj.deepMerge(Json.obj("metadata" -> Json.obj("resourceVersion" -> version.toString.asJson)))
      if (kind == "DELETED") objs -= coll -> n else objs(coll -> n) = o
      val e = new Event(kind, o, version, coll)
      log += e
      watchers.foreach { case (c, q) => if (c == coll) q.put(e) }
      o
    }

  private def handle(ex: HttpExchange): Unit =
    try {
      val q = Option(ex.getRequestURI.getRawQuery).toList.flatMap(_.split('&')).filter(_.nonEmpty).map { kv =>
        val (k, v) = kv.span(_ != '=')
        URLDecoder.decode(k, UTF_8) -> URLDecoder.decode(v.drop(1), UTF_8)
      }.toMap
      val fields = q.get("fieldSelector").map(selector(_, _.split('.').toList))
      val labels = q.get("labelSelector").map(selector(_, k => List("metadata", "labels", k)))
      val sel = (o: Json) => fields.forall(_(o)) && labels.forall(_(o))
      val dry = q.get("dryRun").contains("All")
      val body = parse(new String(ex.getRequestBody.readAllBytes(), UTF_8)).getOrElse(Json.obj())
      val (coll, rest) = ex.getRequestURI.getPath.split('/').toList.filter(_.nonEmpty) match {
        case "api" :: v :: r :: rest       => (s"/api/$v/$r", rest)
        case "apis" :: g :: v :: r :: rest => (s"/apis/$g/$v/$r", rest)
        case other                         => ("", other)
      }
      val method = ex.getRequestMethod
      ex.getResponseHeaders.set("Content-Type", "application/json")
      if (coll.nonEmpty && method == "GET" && rest.isEmpty && q.get("watch").exists(w => w == "1" || w == "true"))
        watch(ex, coll, q.get("resourceVersion").flatMap(_.toLongOption), sel)
      else {
        val (code, out) = lock.synchronized(route(method, coll, rest, body, sel, q, dry))
        reply(ex, code, out)
      }
    } catch { case _: IOException | _: InterruptedException => () }
    finally ex.close()

  private def route(method: String, coll: String, rest: List[String], body: Json, sel: Json => Boolean,
                    q: Map[String, String], dry: Boolean): (Int, Json) =
    (method, rest) match {
      case _ if coll.isEmpty => failure(404, "NotFound", "unknown path")
      case ("GET", Nil) =>
        val items = objs.collect { case ((`coll`, _), o) if sel(o) => o }.toVector
        // The continue token is the last name of the page, where the Kubernetes API server gives
        // an opaque token.
        val after = q.get("continue").fold(items)(c => items.filter(name(_) > c))
        val limit = q.get("limit").flatMap(_.toIntOption).filter(_ > 0).getOrElse(Int.MaxValue)
        val page = after.take(limit)
        val more = if (after.size > page.size) Seq("continue" -> name(page.last).asJson) else Nil
        val meta = Json.obj(("resourceVersion" -> version.toString.asJson) +: more: _*)
        val list = Seq("kind" -> "List".asJson, "apiVersion" -> "v1".asJson, "metadata" -> meta, "items" -> page.asJson)
        200 -> Json.obj(list: _*)
      case ("GET", n :: (Nil | "status" :: Nil)) => objs.get(coll -> n).fold(notFound(n))(200 -> _)
      case ("POST", Nil) =>
        val n = name(body)
        if (objs.contains(coll -> n)) failure(409, "AlreadyExists", s"$n already exists")
        else 201 -> commit(coll, n, "ADDED", body, dry)
      case ("PUT", n :: Nil) =>
        // No resourceVersion check is made here, where the Kubernetes API server answers a stale
        // one with 409 Conflict.
        objs.get(coll -> n).fold(notFound(n))(old => 200 -> commit(coll, n, "MODIFIED", statusOf(body, old), dry))
      case ("PUT", n :: "status" :: Nil) =>
        objs.get(coll -> n).fold(notFound(n))(old => 200 -> commit(coll, n, "MODIFIED", statusOf(old, body), dry))
      case ("DELETE", n :: Nil) =>
        objs.get(coll -> n).fold(notFound(n)) { old => commit(coll, n, "DELETED", old, dry); success }
      case ("DELETE", Nil) =>
        objs.collect { case ((`coll`, n), o) if sel(o) => n -> o }.toList.foreach { case (n, o) =>
          commit(coll, n, "DELETED", o, dry)
        }
        success
      case _ => failure(405, "MethodNotAllowed", s"$method not supported here")
    }

  private def reply(ex: HttpExchange, code: Int, out: Json): Unit = {
    val bytes = out.noSpaces.getBytes(UTF_8)
    ex.sendResponseHeaders(code, bytes.length.toLong)
    ex.getResponseBody.write(bytes)
  }

  // Streams the logged events after `from`, then live ones, until watchTimeout has passed.
  private def watch(ex: HttpExchange, coll: String, from: Option[Long], sel: Json => Boolean): Unit = {
    val queue = new LinkedBlockingQueue[Event]()
    val watcher = coll -> queue
    val backlog = lock.synchronized {
      watchers += watcher
      // Without a resourceVersion no existing objects are sent, and the log is never trimmed so no
      // version is refused, unlike the Kubernetes API server, which starts with ADDED events for
      // existing objects and answers an expired version with 410 Gone.
      from.toList.flatMap(n => log.filter(e => e.coll == coll && e.rv > n))
    }
    try {
      ex.sendResponseHeaders(200, 0)
      val out = ex.getResponseBody
      val end = System.nanoTime + watchTimeout.toNanos
      def send(e: Event): Unit = if (sel(e.obj)) {
        out.write((Json.obj("type" -> e.kind.asJson, "object" -> e.obj).noSpaces + "\n").getBytes(UTF_8))
        out.flush()
      }
      backlog.foreach(send)
      Iterator.continually(queue.poll(end - System.nanoTime, TimeUnit.NANOSECONDS)).takeWhile(_ != null).foreach(send)
    } finally lock.synchronized(watchers -= watcher)
  }
}
