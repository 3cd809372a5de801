// Native side of EvaluatorActivity: finds the faces with OpenCV's cascades, places the landmarks
// and scores each face by a KNN regression over the training faces of knn_traindata01.
#include <jni.h>
#include <algorithm>
#include <fstream>
#include <sstream>
#include <string>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include <opencv2/objdetect.hpp>
#include <opencv2/ml.hpp>

using namespace cv;

static const int N_LANDMARKS = 15;
static const int N_MEASURES = 4;
static const int K = 3;

static CascadeClassifier faceCascade, leftEyeCascade, rightEyeCascade;
static Ptr<ml::KNearest> knn;

static std::string toString(JNIEnv* env, jstring s) {
    const char* chars = env->GetStringUTFChars(s, 0);
    std::string result(chars);
    env->ReleaseStringUTFChars(s, chars);
    return result;
}

static bool byArea(const Rect& a, const Rect& b) {
    return a.area() < b.area();
}

// The centre of the largest eye that the cascade finds in roi, else the expected place.
static Point2d eyeCentre(CascadeClassifier& cascade, const Mat& gray, Rect roi, Point2d expected) {
    std::vector<Rect> eyes;
    cascade.detectMultiScale(gray(roi), eyes, 1.1, 3, 0, Size(roi.width / 4, roi.height / 4));
    if (eyes.empty()) {
        return expected;
    }
    Rect e = *std::max_element(eyes.begin(), eyes.end(), byArea);
    return Point2d(roi.x + e.x + e.width / 2.0, roi.y + e.y + e.height / 2.0);
}

static std::vector<Rect> findFaces(const Mat& gray) {
    Mat equalized;
    equalizeHist(gray, equalized);
    std::vector<Rect> faces;
    int minSide = std::min(gray.cols, gray.rows) / 8;
    faceCascade.detectMultiScale(equalized, faces, 1.1, 3, 0, Size(minSide, minSide));
    return faces;
}

// One row a face: the score, the landmark count, then x and y of each landmark.
static void rate(const Mat& gray, const std::vector<Rect>& faces, Mat& data) {
    data.create((int) faces.size(), 2 + 2 * N_LANDMARKS, CV_64F);
    for (size_t i = 0; i < faces.size(); i++) {
        Rect f = faces[i];
        double w = f.width, h = f.height;
        // The subject's right eye stands in the image's left half, the left eye in its right half.
        Rect band(f.x, f.y + cvRound(0.2 * h), f.width / 2, cvRound(0.35 * h));
        Point2d re = eyeCentre(rightEyeCascade, gray, band, Point2d(f.x + 0.3 * w, f.y + 0.4 * h));
        band.x += f.width / 2;
        Point2d le = eyeCentre(leftEyeCascade, gray, band, Point2d(f.x + 0.7 * w, f.y + 0.4 * h));
        double ex = (re.x + le.x) / 2, ey = (re.y + le.y) / 2, d = le.x - re.x;
        double nose = ey + 0.45 * (f.y + h - ey), mouth = ey + 0.7 * (f.y + h - ey);
        Point2d points[N_LANDMARKS] = {
            Point2d(f.x, ey), Point2d(f.x + 0.12 * w, f.y + 0.75 * h), Point2d(ex, f.y + h),
            Point2d(f.x + 0.88 * w, f.y + 0.75 * h), Point2d(f.x + w, ey), re, le,
            Point2d(ex, nose), Point2d(ex - 0.4 * d, mouth), Point2d(ex, mouth),
            Point2d(ex + 0.4 * d, mouth), Point2d(re.x, re.y - 0.1 * h),
            Point2d(le.x, le.y - 0.1 * h), Point2d(ex, ey - 0.15 * h), Point2d(ex, f.y)};

        // Eye distance, eye line height, eye tilt and off-centre, each over the face's size.
        Mat measures = (Mat_<float>(1, N_MEASURES) << d / w, (ey - f.y) / h,
                std::abs(le.y - re.y) / w, std::abs(ex - (f.x + w / 2)) / w);
        Mat score;
        knn->findNearest(measures, K, score);

        double* row = data.ptr<double>((int) i);
        row[0] = score.at<float>(0);
        row[1] = N_LANDMARKS;
        for (int k = 1; k <= N_LANDMARKS; k++) {
            row[2 * k] = points[k - 1].x;
            row[2 * k + 1] = points[k - 1].y;
        }
    }
}

extern "C" {

JNIEXPORT void JNICALL Java_com_melvodex_nface_EvaluatorActivity_initASMModel(
        JNIEnv* env, jobject, jstring asmDataPath, jstring knnDataPath) {
    std::string dir = toString(env, asmDataPath) + "/";
    faceCascade.load(dir + "haarcascade_frontalface_alt2.xml");
    leftEyeCascade.load(dir + "haarcascade_mcs_lefteye.xml");
    rightEyeCascade.load(dir + "haarcascade_mcs_righteye.xml");

    // One training face a line: its measures, then its score.
    std::ifstream in(toString(env, knnDataPath).c_str());
    Mat samples, responses;
    std::string line;
    while (std::getline(in, line)) {
        std::istringstream fields(line);
        Mat sample(1, N_MEASURES, CV_32F);
        float score;
        for (int j = 0; j < N_MEASURES; j++) {
            fields >> sample.at<float>(j);
        }
        if (fields >> score) {
            samples.push_back(sample);
            responses.push_back(score);
        }
    }
    knn = ml::KNearest::create();
    knn->setIsClassifier(false);
    knn->train(samples, ml::ROW_SAMPLE, responses);
}

JNIEXPORT void JNICALL Java_com_melvodex_nface_EvaluatorActivity_FindFeatures(
        JNIEnv*, jobject, jlong addrRgba, jlong addrGray, jlong addrData) {
    Mat& gray = *(Mat*) addrGray;
    rate(gray, findFaces(gray), *(Mat*) addrData);
}

JNIEXPORT void JNICALL Java_com_melvodex_nface_EvaluatorActivity_singleModel(
        JNIEnv*, jobject, jlong addrRgba, jlong addrGray, jlong addrData) {
    Mat& gray = *(Mat*) addrGray;
    std::vector<Rect> faces = findFaces(gray);
    if (faces.size() > 1) {
        faces.assign(1, *std::max_element(faces.begin(), faces.end(), byArea));
    }
    rate(gray, faces, *(Mat*) addrData);
}

}
