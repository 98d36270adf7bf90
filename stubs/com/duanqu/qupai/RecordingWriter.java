/*
 * Stand-in for the Qupai recorder SDK: writes what the recorder "records", a short MP4 file with
 * one H.264 video track. Each frame is a single intra picture whose macroblocks carry raw samples
 * (I_PCM), so no encoder is needed; the picture is a colour gradient that changes from frame to
 * frame.
 */
package com.duanqu.qupai;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class RecordingWriter {
    private final int width;
    private final int height;
    private final int frames;
    private final int frameDurationMs;

    /**
     * @param width  in pixels, a multiple of 16
     * @param height in pixels, a multiple of 16
     */
    RecordingWriter(int width, int height, int frames, int frameDurationMs) {
        this.width = width;
        this.height = height;
        this.frames = frames;
        this.frameDurationMs = frameDurationMs;
    }

    long durationMs() {
        return (long) frames * frameDurationMs;
    }

    /**
     * Where the Qupai recorder saves what the camera captured, this stub writes a synthetic clip
     * of the set size and length, with one video track and no audio track.
     */
    void write(File file) throws IOException {
        byte[] sps = sps();
        byte[] pps = pps();
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        int[] sizes = new int[frames];
        for (int i = 0; i < frames; i++) {
            byte[] nal = slice(i);
            sizes[i] = nal.length + 4;
            u32(mdat, nal.length);
            mdat.write(nal);
        }
        byte[] ftyp = box("ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), int32(512),
                "isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII)));
        byte[] mdatBox = box("mdat", mdat.toByteArray());
        byte[] moov = moov(sps, pps, sizes, ftyp.length + 8);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(ftyp);
            out.write(mdatBox);
            out.write(moov);
        } finally {
            out.close();
        }
    }

    // ---- H.264 ----

    private byte[] sps() {
        Bits b = new Bits();
        b.u(8, 66);          // baseline profile
        b.u(8, 0xC0);        // constraint_set0 and set1
        b.u(8, 30);          // level 3.0
        b.ue(0);             // seq_parameter_set_id
        b.ue(0);             // log2_max_frame_num_minus4
        b.ue(2);             // pic_order_cnt_type
        b.ue(1);             // max_num_ref_frames
        b.u(1, 0);           // gaps_in_frame_num_value_allowed_flag
        b.ue(width / 16 - 1);
        b.ue(height / 16 - 1);
        b.u(1, 1);           // frame_mbs_only_flag
        b.u(1, 1);           // direct_8x8_inference_flag
        b.u(1, 0);           // frame_cropping_flag
        b.u(1, 0);           // vui_parameters_present_flag
        b.trailing();
        return nal(0x67, b.toBytes());
    }

    private byte[] pps() {
        Bits b = new Bits();
        b.ue(0);             // pic_parameter_set_id
        b.ue(0);             // seq_parameter_set_id
        b.u(1, 0);           // entropy_coding_mode_flag: CAVLC
        b.u(1, 0);           // bottom_field_pic_order_in_frame_present_flag
        b.ue(0);             // num_slice_groups_minus1
        b.ue(0);             // num_ref_idx_l0_default_active_minus1
        b.ue(0);             // num_ref_idx_l1_default_active_minus1
        b.u(1, 0);           // weighted_pred_flag
        b.u(2, 0);           // weighted_bipred_idc
        b.se(0);             // pic_init_qp_minus26
        b.se(0);             // pic_init_qs_minus26
        b.se(0);             // chroma_qp_index_offset
        b.u(1, 1);           // deblocking_filter_control_present_flag
        b.u(1, 0);           // constrained_intra_pred_flag
        b.u(1, 0);           // redundant_pic_cnt_present_flag
        b.trailing();
        return nal(0x68, b.toBytes());
    }

    /**
     * One IDR picture, every macroblock I_PCM.
     */
    private byte[] slice(int index) {
        Bits b = new Bits();
        b.ue(0);             // first_mb_in_slice
        b.ue(7);             // slice_type: I
        b.ue(0);             // pic_parameter_set_id
        b.u(4, 0);           // frame_num
        b.ue(index & 1);     // idr_pic_id, different for neighbouring pictures
        b.u(1, 0);           // no_output_of_prior_pics_flag
        b.u(1, 0);           // long_term_reference_flag
        b.se(0);             // slice_qp_delta
        b.ue(1);             // disable_deblocking_filter_idc
        int mbWidth = width / 16;
        int mbHeight = height / 16;
        int shift = index * 40;
        for (int mby = 0; mby < mbHeight; mby++) {
            for (int mbx = 0; mbx < mbWidth; mbx++) {
                b.ue(25);    // mb_type: I_PCM
                b.align();
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        b.u(8, 16 + ((mbx * 16 + x + mby * 16 + y + shift) % 220));
                    }
                }
                for (int i = 0; i < 64; i++) {
                    b.u(8, 16 + (mbx * 200 / mbWidth + shift) % 224);       // Cb
                }
                for (int i = 0; i < 64; i++) {
                    b.u(8, 16 + (mby * 200 / mbHeight + 100 + shift) % 224); // Cr
                }
            }
        }
        b.trailing();
        return nal(0x65, b.toBytes());
    }

    /**
     * Header byte plus the payload with emulation prevention bytes.
     */
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(rbsp.length + 16);
        out.write(header);
        int zeros = 0;
        for (byte value : rbsp) {
            int v = value & 0xff;
            if (zeros >= 2 && v <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(v);
            zeros = v == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void u(int bits, int value) {
            for (int i = bits - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int v = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(v);
            u(length - 1, 0);
            u(length, v);
        }

        void se(int value) {
            ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        void align() {
            while (count != 0) {
                u(1, 0);
            }
        }

        void trailing() {
            u(1, 1);
            align();
        }

        byte[] toBytes() {
            return out.toByteArray();
        }
    }

    // ---- MP4 ----

    private byte[] moov(byte[] sps, byte[] pps, int[] sizes, int dataOffset) throws IOException {
        int timescale = 1000;
        int duration = (int) durationMs();
        int[] unity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        u32(mvhd, 0);
        u32(mvhd, 0);
        u32(mvhd, 0);
        u32(mvhd, timescale);
        u32(mvhd, duration);
        u32(mvhd, 0x10000);
        u16(mvhd, 0x100);
        mvhd.write(new byte[10]);
        for (int m : unity) {
            u32(mvhd, m);
        }
        mvhd.write(new byte[24]);
        u32(mvhd, 2);

        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        u32(tkhd, 3);        // version 0, enabled and in movie
        u32(tkhd, 0);
        u32(tkhd, 0);
        u32(tkhd, 1);        // track_ID
        u32(tkhd, 0);
        u32(tkhd, duration);
        tkhd.write(new byte[8]);
        u16(tkhd, 0);
        u16(tkhd, 0);
        u16(tkhd, 0);
        u16(tkhd, 0);
        for (int m : unity) {
            u32(tkhd, m);
        }
        u32(tkhd, width << 16);
        u32(tkhd, height << 16);

        ByteArrayOutputStream mdhd = new ByteArrayOutputStream();
        u32(mdhd, 0);
        u32(mdhd, 0);
        u32(mdhd, 0);
        u32(mdhd, timescale);
        u32(mdhd, duration);
        u16(mdhd, 0x55C4);   // "und"
        u16(mdhd, 0);

        ByteArrayOutputStream hdlr = new ByteArrayOutputStream();
        u32(hdlr, 0);
        u32(hdlr, 0);
        hdlr.write("vide".getBytes(StandardCharsets.US_ASCII));
        hdlr.write(new byte[12]);
        hdlr.write("VideoHandler\0".getBytes(StandardCharsets.US_ASCII));

        ByteArrayOutputStream avcC = new ByteArrayOutputStream();
        avcC.write(1);
        avcC.write(66);
        avcC.write(0xC0);
        avcC.write(30);
        avcC.write(0xFF);    // 4-byte lengths
        avcC.write(0xE1);    // one SPS
        u16(avcC, sps.length);
        avcC.write(sps);
        avcC.write(1);       // one PPS
        u16(avcC, pps.length);
        avcC.write(pps);

        ByteArrayOutputStream avc1 = new ByteArrayOutputStream();
        avc1.write(new byte[6]);
        u16(avc1, 1);        // data_reference_index
        avc1.write(new byte[16]);
        u16(avc1, width);
        u16(avc1, height);
        u32(avc1, 0x480000);
        u32(avc1, 0x480000);
        u32(avc1, 0);
        u16(avc1, 1);        // frame_count
        avc1.write(new byte[32]);
        u16(avc1, 0x18);
        u16(avc1, 0xFFFF);
        avc1.write(box("avcC", avcC.toByteArray()));

        ByteArrayOutputStream stsd = new ByteArrayOutputStream();
        u32(stsd, 0);
        u32(stsd, 1);
        stsd.write(box("avc1", avc1.toByteArray()));

        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        u32(stts, 0);
        u32(stts, 1);
        u32(stts, frames);
        u32(stts, frameDurationMs);

        ByteArrayOutputStream stsc = new ByteArrayOutputStream();
        u32(stsc, 0);
        u32(stsc, 1);
        u32(stsc, 1);
        u32(stsc, frames);
        u32(stsc, 1);

        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        u32(stsz, 0);
        u32(stsz, 0);
        u32(stsz, frames);
        for (int size : sizes) {
            u32(stsz, size);
        }

        ByteArrayOutputStream stco = new ByteArrayOutputStream();
        u32(stco, 0);
        u32(stco, 1);
        u32(stco, dataOffset);

        byte[] stbl = box("stbl", concat(box("stsd", stsd.toByteArray()), box("stts", stts.toByteArray()),
                box("stsc", stsc.toByteArray()), box("stsz", stsz.toByteArray()), box("stco", stco.toByteArray())));
        byte[] vmhd = box("vmhd", concat(int32(1), new byte[8]));
        byte[] dinf = box("dinf", box("dref", concat(int32(0), int32(1), box("url ", int32(1)))));
        byte[] minf = box("minf", concat(vmhd, dinf, stbl));
        byte[] mdia = box("mdia", concat(box("mdhd", mdhd.toByteArray()), box("hdlr", hdlr.toByteArray()), minf));
        byte[] trak = box("trak", concat(box("tkhd", tkhd.toByteArray()), mdia));
        return box("moov", concat(box("mvhd", mvhd.toByteArray()), trak));
    }

    private static byte[] box(String type, byte[] payload) {
        return concat(int32(payload.length + 8), type.getBytes(StandardCharsets.US_ASCII), payload);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static void u32(ByteArrayOutputStream out, int v) {
        out.write(int32(v), 0, 4);
    }

    private static void u16(ByteArrayOutputStream out, int v) {
        out.write(v >>> 8);
        out.write(v);
    }
}
