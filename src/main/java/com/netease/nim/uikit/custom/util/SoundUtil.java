/*
 * Builds unique recording paths and converts raw audio. Each path getter returns a random-UUID
 * file name under a "recorder" folder in the external cache directory. Raw audio is 16-bit
 * little-endian mono PCM, moved between byte and short arrays, thinned from 16000 Hz to 8000 Hz,
 * and measured for duration and loudness. A PCM file can be turned into an AMR file through
 * AmrInputStream, or into a WAV file whose 44-byte RIFF header WaveHeader builds. After a
 * successful AMR conversion the PCM source is deleted; WAV conversion deletes it only when asked.
 */
package com.netease.nim.uikit.custom.util;

import android.content.Context;
import android.media.AmrInputStream;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class SoundUtil {
    //pcm帧数据放在目录下
    public static String getPcmPath(Context context) {
        String path = context
                .getExternalCacheDir().getAbsolutePath() + File.separator+"recorder";
        File savePath = new File(path);
        if (!savePath.exists()) {
            savePath.mkdir();
        }
        return path+File.separator + UUID.randomUUID() + ".pcm";
    }

    //wav音频文件放在目录下
    public static String getWavPath(Context context) {
        String path = context
                .getExternalCacheDir().getAbsolutePath()+File.separator + "recorder" ;
        File savePath = new File(path);
        if (!savePath.exists()) {
            savePath.mkdir();
        }
        return path+File.separator + UUID.randomUUID() + ".wav";
    }


    /**
     * 进行录音数据降采样，原采样率是16000Hz,降采样到8000Hz
     */
    public static byte[] downSample(byte[] pcmData)
    {
        short[] tmp = byteArr2ShortArr(pcmData,pcmData.length);
        short[] tmp2 = new short[tmp.length/2];
        // Keeps samples 0, 2, 4 and so on and drops the rest with no filtering in between, so
        // samples [a, b, c, d] become [a, c] and an 8-byte input yields 4 bytes.
        for(int i=0;i<tmp.length;i = i + 2)
        {
            tmp2[i/2] = tmp[i];
        }

        return shortArr2byteArr(tmp2,tmp2.length);
    }
    //AMR文件放在目录下
    public static String getAmrPath(Context context) {
        String path = context
                .getExternalCacheDir().getAbsolutePath() +File.separator+ "recorder";
        File savePath = new File(path);
        if (!savePath.exists()) {
            savePath.mkdir();
        }
        return path+File.separator + UUID.randomUUID() + ".amr";
    }

    /**
     *
     * @param pcmPath  pcm音频采集数据原始帧路径
     * @param amrPath  amr音频数据目标路径
     */
    public static boolean pcm2Amr(String pcmPath,String amrPath) {
        AmrInputStream amrInputStream =null;
        FileInputStream fileInputStream=null;
        FileOutputStream fileOutputStream =null;
        try {
            fileInputStream = new FileInputStream(pcmPath);
            // AmrInputStream reads raw PCM from the file and yields encoded AMR frames, so each
            // read returns encoded frame bytes rather than samples.
            amrInputStream = new AmrInputStream(fileInputStream);
            fileOutputStream = new FileOutputStream(amrPath);
            int len;
            byte[] buffer = new byte[1024*4];
            // amr文件头 "#!AMR\n"
            byte amrHeader[] = {'#','!','A','M','R','\n'};
            // The magic line has to precede the frames so that players recognise the output as an
            // AMR file.
            fileOutputStream.write(amrHeader);
            while ((len = amrInputStream.read(buffer)) > -1) {
                fileOutputStream.write(buffer, 0, len);
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (amrInputStream != null) {
                try {
                    amrInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Runs only after both streams have been closed in the finally block.
        File file = new File(pcmPath);
        if(file.exists()){
            file.delete();
        }
        return true;
    }


    /**
     * Writes each short as a little-endian pair, low byte first; bufferLen should equal
     * pcmArr.length, since put throws when the array holds more shorts than bufferLen allows.
     */
    public static byte[] shortArr2byteArr(short[] pcmArr,int bufferLen)
    {
        byte[] desArr = new byte[bufferLen*2];
        ByteBuffer.wrap(desArr).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmArr);
        return desArr;
    }

    /**
     * Reads bufferLen/2 little-endian shorts, so a trailing odd byte is ignored; for example,
     * bytes 0x34 0x12 give the short 0x1234.
     */
    public static short[] byteArr2ShortArr(byte[] pcmArr,int bufferLen)
    {
        short[] desArr = new short[(bufferLen/2)];
        ByteBuffer.wrap(pcmArr).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(desArr);
        return desArr;

    }


    /**
     * Assumes 16-bit mono at 16000 Hz, which is 32000 bytes per second: 32000 bytes give
     * 32000*1000/16000/2 = 1000 ms. A null stream gives 0.
     */
    public static int calTime(ByteArrayOutputStream outputStream){
        if(outputStream!=null) {
            //计算时长
            int length = outputStream.toByteArray().length;
            double time = length * 1000 / 16000.0 / 2.0;
            return (int)time;
        }else {
            return 0;
        }
    }

    /**
     * Inverse of calTime at the same rate: 1000 ms gives 2*1000*16000/1000 = 32000 bytes, with the
     * product computed as a long before the int cast.
     */
    public static int calBytesByTime(long time){
        return (int) (2 * time * 16000 / 1000);
    }

    //计算音频数据的响度
    public static int calcDecibelLevel(short[] rawData,int length){
        double squareSum = 0;
        for(short value : rawData){
            double valueTemp = (double)value/32768.0;
            squareSum = valueTemp * valueTemp + squareSum;
        }
        double level = Math.sqrt(squareSum / length);
        return (int) Math.abs(20 * Math.log10(level));

    }

    //PCM转WAV  deletePcmFile:是否删除PCM源文件
    public static boolean makePCMFileToWAVFile(String inFilename, String wavFilePath,boolean deletePcmFile) {
        // An AMR-style target path is accepted and rewritten to end in .wav.
        wavFilePath = wavFilePath.replace(".amr", ".wav");
        InputStream in = null;
        OutputStream out = null;
        int channels = 1;

        byte[] data = new byte[4096];
        File pcmFile = new File(inFilename);
        if (!pcmFile.exists()) {
            return false;
        }
        int pcmBufferSize = (int) pcmFile.length();
        WaveHeader waveHeader = new WaveHeader();

        // The RIFF size counts everything after the first 8 bytes, which is 36 more header bytes
        // plus the data, so 16000 PCM bytes give 16036.
        waveHeader.fileLength = pcmBufferSize + (44 - 8);
        waveHeader.FmtHdrLeth = 16;
        waveHeader.BitsPerSample = 16;
        waveHeader.Channels = (short) channels;
        waveHeader.FormatTag = 0x0001;
        waveHeader.SamplesPerSec = 8000;
        // One channel of 16 bits gives 2 bytes per frame, and 2 * 8000 = 16000 bytes per second.
        waveHeader.BlockAlign = (short) (waveHeader.Channels * waveHeader.BitsPerSample / 8);
        waveHeader.AvgBytesPerSec = waveHeader.BlockAlign * waveHeader.SamplesPerSec;
        waveHeader.DataHdrLeth = pcmBufferSize;

        byte[] header;
        try {
            header = waveHeader.getHeader();
            if (header.length != 44) // WAV标准，头部应该是44字节
                return false;

            File f = new File(wavFilePath);
            // Removing an existing file first means no old content can survive in the new output.
            if (f.exists()) {
                f.delete();
            }
            out = new BufferedOutputStream(new FileOutputStream(wavFilePath));
            //WAV文件头
            out.write(header, 0, header.length);
            in = new BufferedInputStream(new FileInputStream(pcmFile));
            //音频数据
            int read;
            while ((read = in.read(data)) != -1) {
                out.write(data, 0, read);
            }
            in.close();
            out.close();

        } catch (FileNotFoundException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        } catch (IOException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
        if (deletePcmFile) {
            pcmFile.delete();
        }
        Log.i("PcmToWav", "makePCMFileToWAVFile  success!"+new SimpleDateFormat("yyyy-MM-dd hh:mm").format(new Date()));
        return true;
    }

    /**
     * The caller fills the public fields, and getHeader writes them in declaration order:
     * 4+4+4+4+4+2+2+4+4+2+2+4+4 = 44 bytes.
     */
    public static class WaveHeader {
        public final char fileID[] = {'R', 'I', 'F', 'F'};
        public int fileLength;
        public char wavTag[] = {'W', 'A', 'V', 'E'};
        public char FmtHdrID[] = {'f', 'm', 't', ' '};
        public int FmtHdrLeth;
        public short FormatTag;
        public short Channels;
        public int SamplesPerSec;
        public int AvgBytesPerSec;
        public short BlockAlign;
        public short BitsPerSample;
        public char DataHdrID[] = {'d', 'a', 't', 'a'};
        public int DataHdrLeth;

        public byte[] getHeader() throws IOException {
            byte[] header;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            WriteChar(bos, fileID);
            WriteInt(bos, fileLength);
            WriteChar(bos, wavTag);
            WriteChar(bos, FmtHdrID);
            WriteInt(bos, FmtHdrLeth);
            WriteShort(bos, FormatTag);
            WriteShort(bos, Channels);
            WriteInt(bos, SamplesPerSec);
            WriteInt(bos, AvgBytesPerSec);
            WriteShort(bos, BlockAlign);
            WriteShort(bos, BitsPerSample);
            WriteChar(bos, DataHdrID);
            WriteInt(bos, DataHdrLeth);
            bos.flush();
            header = bos.toByteArray();
            bos.close();
            return header;
        }

        /**
         * Writes the low 16 bits of s, low byte first, since shifting left and then arithmetically
         * right by 24 isolates one byte; for example, 0x1F40 is written as 0x40, 0x1F.
         */
        private void WriteShort(ByteArrayOutputStream bos, int s) throws IOException {
            byte[] mybyte = new byte[2];
            mybyte[1] = (byte) ((s << 16) >> 24);
            mybyte[0] = (byte) ((s << 24) >> 24);
            bos.write(mybyte);
        }

        /**
         * Writes the four bytes little-endian, so 8000 (0x00001F40) becomes 40 1F 00 00.
         */
        private void WriteInt(ByteArrayOutputStream bos, int n) throws IOException {
            byte[] buf = new byte[4];
            buf[3] = (byte) (n >> 24);
            buf[2] = (byte) ((n << 8) >> 24);
            buf[1] = (byte) ((n << 16) >> 24);
            buf[0] = (byte) ((n << 24) >> 24);
            bos.write(buf);
        }

        /**
         * Only the low 8 bits of each char are written, which is enough for the ASCII chunk tags.
         */
        private void WriteChar(ByteArrayOutputStream bos, char[] id) {
            for (int i = 0; i < id.length; i++) {
                char c = id[i];
                bos.write(c);
            }
        }
    }
}
