/*
 * Part of the stand-in for the middleware (see StubServer): the jobs, kept in memory while the
 * server runs. mainjob makes a main job for a destination; jobint (POST) makes a job per document
 * of a main job and job (POST) a job on its own (the older single-document calls); imageint
 * stores each uploaded file under the uploads folder and counts it; jobcomplete completes the
 * job (or every job of its main job) and gives one transmission entry per document; the status
 * (GET jobint or job) of a job of the main job named reports the count and, once complete, the
 * transmission id.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Catalogue.Entry;
import stubserver.StubServer.Reply;

final class Jobs {

    private static final class MainJob {
        final String id;
        final String recipientId;
        final List<Job> jobs = new ArrayList<Job>();

        MainJob(String id, String recipientId) {
            this.id = id;
            this.recipientId = recipientId;
        }
    }

    private static final class Job {
        final String id;
        final MainJob mainJob;
        final Map<String, String> form;
        final List<File> files = new ArrayList<File>();
        String transmissionId;

        Job(String id, MainJob mainJob, Map<String, String> form) {
            this.id = id;
            this.mainJob = mainJob;
            this.form = form;
        }
    }

    private final Catalogue catalogue;
    private final File uploads;
    private final Map<String, MainJob> mainJobs = new ConcurrentHashMap<String, MainJob>();
    private final Map<String, Job> jobs = new ConcurrentHashMap<String, Job>();
    private final AtomicInteger nextId = new AtomicInteger(1001);
    private final AtomicInteger nextTransmission = new AtomicInteger(70001);

    Jobs(Catalogue catalogue, File uploads) {
        this.catalogue = catalogue;
        this.uploads = uploads;
    }

    Reply createMainJob(String recipientId) {
        Entry destination = StubServer.absent(recipientId) ? null : catalogue.destination(recipientId);
        if (destination == null) {
            return StubServer.error(404, "unknown destination " + recipientId);
        }
        MainJob mainJob = new MainJob(String.valueOf(nextId.getAndIncrement()), destination.get("id"));
        mainJobs.put(mainJob.id, mainJob);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("id", mainJob.id);
        result.put("recipient_id", mainJob.recipientId);
        return StubServer.result(201, result);
    }

    /** A job for one document of a destination, part of a main job when inMainJob. */
    synchronized Reply createJob(Map<String, String> form, boolean inMainJob) {
        MainJob mainJob = null;
        if (inMainJob) {
            mainJob = mainJobs.get(String.valueOf(form.get("mainjob_id")));
            if (mainJob == null) {
                return StubServer.error(404, "unknown main job " + form.get("mainjob_id"));
            }
        }
        String recipientId = form.get("recipient_id");
        Entry destination = StubServer.absent(recipientId) ? null : catalogue.destination(recipientId);
        if (destination == null) {
            return StubServer.error(404, "unknown destination " + recipientId);
        }
        if (catalogue.documentType(destination, String.valueOf(form.get("doc_type_id"))) == null) {
            return StubServer.error(404, "unknown document type " + form.get("doc_type_id") + " for destination " + recipientId);
        }
        Job job = new Job(String.valueOf(nextId.getAndIncrement()), mainJob, form);
        jobs.put(job.id, job);
        if (mainJob != null) {
            mainJob.jobs.add(job);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("status", "created");
        result.put("all_images_received", "false");
        result.put("sender_name", form.get("sender_name"));
        result.put("sender_email", form.get("sender_email"));
        result.put("sender_phone", form.get("sender_phone"));
        result.put("number_of_files", form.get("num_files_expected"));
        result.put("id", job.id);
        result.put("recipient_id", destination.get("id"));
        result.put("document_type_id", form.get("doc_type_id"));
        return StubServer.result(201, result);
    }

    /** A multipart upload: job_id and one file (web_image_file for a document, image_file for an image). */
    synchronized Reply upload(String contentType, byte[] body) throws IOException {
        Map<String, Part> parts = Part.parse(contentType, body);
        Part jobId = parts.get("job_id");
        Job job = jobId == null ? null : jobs.get(jobId.text());
        if (job == null) {
            return StubServer.error(404, "unknown job " + (jobId == null ? null : jobId.text()));
        }
        Part file = parts.containsKey("web_image_file") ? parts.get("web_image_file") : parts.get("image_file");
        if (file == null || file.content().length == 0) {
            return StubServer.error(400, "no file in the upload");
        }
        File folder = new File(uploads, job.id);
        folder.mkdirs();
        File stored = new File(folder, (job.files.size() + 1) + "-" + new File(String.valueOf(file.filename())).getName());
        Files.write(stored.toPath(), file.content());
        job.files.add(stored);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("status", "received " + job.files.size());
        result.put("job_id", job.id);
        return StubServer.result(201, result);
    }

    /** The job of the main job named (of none when none is named); another pair is unknown. */
    synchronized Reply status(String jobId, String mainJobId) {
        Job job = jobId == null ? null : jobs.get(jobId);
        String mainJob = job == null || job.mainJob == null ? null : job.mainJob.id;
        if (job == null || !Objects.equals(mainJob, StubServer.absent(mainJobId) ? null : mainJobId)) {
            return StubServer.error(404, "unknown job " + jobId + " of main job " + mainJobId);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("status", job.transmissionId == null ? "pending" : "complete");
        result.put("num_files_expected", job.form.get("num_files_expected"));
        result.put("num_files_received", String.valueOf(job.files.size()));
        result.put("transmission_id", job.transmissionId);
        result.put("mainjob_id", mainJob);
        return StubServer.result(200, result);
    }

    /**
     * Completes the job, or every job of the main job named: each needs a file. One transmission
     * entry per document, "<document title>|<job id>|<transmission id>".
     */
    synchronized Reply complete(Map<String, String> form) {
        Job job = jobs.get(String.valueOf(form.get("job_id")));
        if (job == null) {
            return StubServer.error(404, "unknown job " + form.get("job_id"));
        }
        List<Job> scope = List.of(job);
        if (!StubServer.absent(form.get("mainjob_id"))) {
            MainJob mainJob = mainJobs.get(form.get("mainjob_id"));
            if (mainJob == null || job.mainJob != mainJob) {
                return StubServer.error(404, "unknown main job " + form.get("mainjob_id") + " for job " + job.id);
            }
            scope = mainJob.jobs;
        }
        for (Job document : scope) {
            if (document.files.isEmpty()) {
                return StubServer.error(400, "job " + document.id + " has no file");
            }
        }
        List<String> transmissions = new ArrayList<String>();
        for (Job document : scope) {
            if (document.transmissionId == null) {
                document.transmissionId = String.valueOf(nextTransmission.getAndIncrement());
            }
            transmissions.add(document.form.get("document_title") + "|" + document.id + "|" + document.transmissionId);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("transmission_id", job.transmissionId);
        result.put("tansmission_list", transmissions);
        result.put("combo_image_id", job.mainJob == null ? null : job.mainJob.id);
        return StubServer.result(200, result);
    }

    /** One part of a multipart/form-data body. */
    record Part(String filename, byte[] content) {

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }

        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new LinkedHashMap<String, Part>();
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            String boundary = "--" + contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
            // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                String content = part.substring(headersEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = attribute(headers, "name");
                if (name != null) {
                    parts.put(name, new Part(attribute(headers, "filename"), content.getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
            return parts;
        }

        private static String attribute(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }
    }
}
