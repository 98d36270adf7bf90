/*
 * Builds 100 randomized FeedBundle objects for display without a server. Each gets a shoot time
 * stepping back from now and a photo count cycling from 0 to 11, with photos picked at random from
 * a fixed list. Results differ on every call.
 */
package im.yixin.family.sample;

import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.bundle.FeedBundleFactory;
import im.yixin.family.protobuf.Common;

import java.util.LinkedList;
import java.util.List;

public class SampleData {

    private static final String[] PHOTO_URLS = new String[] {
            "http://images.example/24b484271703d794856e9e79859146fe.jpg",
            "http://images.example/90a5274168ac0995527f346f28abb7c3.jpg",
            "http://images.example/2858dba1adc628d8492a57dcdc3d7fb4.jpg",
            "http://images.example/12f407c3084a56b27e5770e279d1de8f.jpg",
            "http://images.example/ea6ebd13afa9783d76c6d65cb2949370.jpg",
            "http://images.example/347bcb0b1b09436a0155141e9b1149be.jpg",
            "http://images.example/12f407c3084a56b27e5770e279d1de8f.jpg",
            "http://images.example/060e69d5372fcd958ea371c38235f137.jpg",
            "http://images.example/066ab816a9bf363c8da56cea7e9023e4.jpg",
            "http://images.example/1307125cee36b157a0ff8ecb28ff724d.jpg",
            "http://images.example/2fa636e5af170a09f2c24fa3badd0806.jpg"
    };

    public static List<FeedBundle> buildSampleFeeds() {
        LinkedList<FeedBundle> list = new LinkedList<>();
        // Starts at the current time, and each step moves further into the past.
        long TIME = System.currentTimeMillis();
        for (int i = 0; i < 100; i++) {
            // The step grows with i and a random factor from 0 to 999: i=0 moves nothing, and i=3
            // with factor 500 moves 3*7100*500 = 10,650,000 ms. The largest product, 99*7100*999,
            // is about 702 million and stays within int range.
            TIME -= i * 7100 * (int) (Math.random() * 1000);
            addSampleFeed(list, i, TIME);
        }
        return list;
    }

    private static void addSampleFeed(List<FeedBundle> list, int photoCount, long time) {
        List<Common.FeedResource> resources = new LinkedList<>();
        // Feed i gets i % 12 photos; for example, feed 25 gets 1.
        addSampleResources(resources, photoCount % 12);
        FeedBundle feed = FeedBundleFactory.fromFeedObject(Common.FeedObject.newBuilder()
                .setType(0)
                .setDesc("desc")
                .setCity("hz")
                .setProvince("zj")
                .setShootTime(time)
                .addAllResources(resources)
                .build());
        list.add(feed);
    }

    private static void addSampleResources(List<Common.FeedResource> list, int size) {
        for (int i = 0; i < size; i++) {
            // Uniform index from 0 to PHOTO_URLS.length - 1, so the same photo can repeat within a
            // feed.
            int k = (int) (Math.random() * PHOTO_URLS.length);
            list.add(Common.FeedResource.newBuilder().setContent(PHOTO_URLS[k]).build());
        }
    }
}
