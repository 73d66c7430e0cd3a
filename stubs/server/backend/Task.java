/*
 * Part of the project's stand-in backend for tests and the start command (not the real server):
 * one task of the seeded queue and the steps it runs through. See StubBackend for the API.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A task from seed.json and its life: step -1 = queued, then one step per V2NEXTMOVE. Each step is
 * {screen_id_v3, queue_status}; the queue statuses are the ones ActiveTaskActivity handles for the
 * task's type_service. Review (screen 6) is the last step: SignatureActivity's V2NEXTMOVE ends it.
 */
class Task {
    static final int OFFER = 7, ACTIVE = 1, PHOTOS = 2, PAYMENT = 4, COMPLAINTS = 5, REVIEW = 6;

    final JsonObject record;
    final String id;
    final int type;
    final boolean billPaid;
    final boolean cash;
    final int offerSeconds;
    final List<int[]> steps = new ArrayList<>();

    int step = -1;
    boolean done;
    String ambId;
    long offeredAt;
    JsonObject openTicket;
    final JsonArray tickets = new JsonArray();
    final JsonArray calls = new JsonArray();
    String complaints;
    String review;
    String payment;

    Task(JsonObject seed) {
        record = seed.getAsJsonObject("record");
        id = record.get("id").getAsString();
        type = Integer.parseInt(record.get("type_service").getAsString());
        billPaid = seed.has("bill_paid") && seed.get("bill_paid").getAsBoolean();
        cash = seed.has("collect") && "cash".equals(seed.get("collect").getAsString());
        offerSeconds = seed.has("time_left") ? Integer.parseInt(seed.get("time_left").getAsString()) : 60;
        boolean photos = BackendState.num(BackendState.str(record, "num_photos")) > 0;
        int base = type == 1 ? 0 : type * 1000;
        switch (type) {
            case 1:
                add(OFFER, 100, ACTIVE, 110);
                if (photos) add(PHOTOS, 200);
                add(ACTIVE, 400, ACTIVE, 410, COMPLAINTS, 500);
                add(ACTIVE, billPaid ? 613 : 612, ACTIVE, billPaid ? 703 : 702,
                        ACTIVE, billPaid ? 723 : 722, ACTIVE, billPaid ? 803 : 802);
                break;
            case 2:
                add(OFFER, 2100, ACTIVE, 2200);
                if (photos) add(PHOTOS, 2210);
                add(ACTIVE, 2300, ACTIVE, 2400);
                break;
            case 3:
                add(OFFER, 3000, ACTIVE, 3100, ACTIVE, 3200);
                if (photos) add(PHOTOS, 3300);
                add(ACTIVE, 3320);
                break;
            default: // 4 internal movement, 5 home delivery, 6 stockyard, 7 test drive, 15 custody
                add(OFFER, base + 100, ACTIVE, base + 200, ACTIVE, base + 300);
                if (photos) add(PHOTOS, base + 400);
                add(ACTIVE, base + 500);
                if (type == 7) add(ACTIVE, 7600, ACTIVE, 7700, ACTIVE, 7800, ACTIVE, 7900);
        }
        // On the payment step RSA (3) shows the customer panel instead of the payment options; the
        // customer pays online (StubBackend.paymentReceived).
        if (amountDue() > 0 && !cash) add(PAYMENT, base + 900);
        add(REVIEW, base + 950);
    }

    private void add(int... pairs) {
        for (int i = 0; i < pairs.length; i += 2) steps.add(new int[]{pairs[i], pairs[i + 1]});
    }

    double amountDue() {
        return billPaid ? 0 : BackendState.num(BackendState.str(record, "inv_amount"));
    }

    int screen() {
        return step < 0 ? 0 : steps.get(step)[0];
    }

    int status() {
        return step < 0 ? 0 : steps.get(step)[1];
    }

    boolean lastStep() {
        return step == steps.size() - 1;
    }
}
